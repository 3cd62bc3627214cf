package vlive.itap.model;

/**
 * The game's SDK settings, from the host's params at init, with the hotlinks loaded from the server.
 */
public class AppInfo {
    public String version;
    public String clientId;
    public String clientSecret;
    public String platformOS;
    public String locale;
    public String afDevKey;
    public String googleWebClientId;
    public String packageId;
    public String[] achievedLevels;
    public String[] achievedVips;

    /**
     * The hotlinks are null until they are loaded from the server.
     */
    public String hotLinkHomepage;
    public String hotLinkFanpage;
    public String hotLinkGroup;
    public String hotLinkChat;
    public String hotline;
}
