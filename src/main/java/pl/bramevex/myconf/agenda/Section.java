package pl.bramevex.myconf.agenda;

import java.util.ArrayList;

import pl.bramevex.myconf.speaker.data.Presenter;

/** The people of an event in one role other than author or speaker. */
public class Section {

    private final int roleId;
    private final String name;
    private final ArrayList<Presenter> presenters;

    public Section(int roleId, String name, ArrayList<Presenter> presenters) {
        this.roleId = roleId;
        this.name = name;
        this.presenters = presenters;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Presenter> getPresenters() {
        return presenters;
    }
}
