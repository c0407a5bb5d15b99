package pl.bramevex.myconf.drawer;

/** The drawer's header: the congress's name and its logo image. */
public class DrawerTabConfig {

    private final String title;
    private final String logoPath;

    /**
     * Both values fill the drawer header row; the logo path goes through ImageLoader.
     */
    public DrawerTabConfig(String title, String logoPath) {
        this.title = title;
        this.logoPath = logoPath;
    }

    public String getTitle() {
        return title;
    }

    public String getLogoPath() {
        return logoPath;
    }
}
