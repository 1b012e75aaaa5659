package garrerel.djsongmixer.api;

/**
 * Addresses the exit screen uses.
 */
public class AppConfig {

    /**
     * This app's page in the store, opened by the exit screen's Rate button.
     */
    public static final String rateUrl = "market://details?id=garrerel.djsongmixer";

    /**
     * The name of this app's list on the apps server, requested as exit_9/ + exitEndpoint.
     */
    public static final String exitEndpoint = "garrerel.djsongmixer";

    /**
     * The apps server that ApiRequest sends requests to and that serves the app icons. A setting,
     * so that a run or a test can point the app at a server on its own machine.
     */
    public static String appsServer = "http://apps.example/";
}
