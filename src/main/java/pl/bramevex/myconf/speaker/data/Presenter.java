package pl.bramevex.myconf.speaker.data;

/** A person shown with an item: speaker, author, chair; the id is the person's contactinfo id. */
public class Presenter {

    private final int id;
    private final String firstName;
    private final String lastName;

    /**
     * All fields are final; a presenter never changes after it is built.
     */
    public Presenter(int id, String firstName, String lastName) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    /**
     * -1 stands for a person with no contactinfo id.
     */
    public Presenter(String firstName, String lastName) {
        this(-1, firstName, lastName);
    }

    public int getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
