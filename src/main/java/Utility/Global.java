package Utility;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * This class contains global definitions and constants used within ConfigWare and Injector
 * Each non-private data and method is static,
 * so there's no need to instantiate it.
 */
public class Global {

    // Constants used by From-The-Web Interface
    public static String generalZoomIP = "255.255.255.255";
    public static String generalZoomDeviceNum = "998";
    public static String generalZoomLabel = "General_View";
    public static String deviceErrorDeviceNum = "999";

    // Server/client constants.
	public static int retries = 3;
	/**
	 * These fields are non-final statics, so an assignment anywhere changes the value for every
	 * user of this class.
	 */
	public static int timeout = 1;

    public static String errorDeviceIP = "0.0.0.0";

    // Product and application names
    public static String productName = "ConfigWare";
    public static String statMonitorName = "StatisticsMonitor";
    public static String statBrowserName = "StatisticsBrowser";
    public static String productVersion = "1.40.15";
    public static String initialApplet = "WebBased.WebBased";


    public static String homePage_picture = null;
    public static String homePage = "http://www.vendor.example";
    /**
     * Covers x from 330 to 489 and y from 7 to 106.
     */
    public static Rectangle inHomePage = new Rectangle(330, 7, 160, 100);





    public static String companyName = "Examplesoft";
    public static String hpovBatFile = "examplesoft";
    public static String hpovPCzipFileName = "hpov-pc";
    public static String hpovUNIXzipFileName = "hpov-unix";
    public static int graphMinimumRefresh = 5;
    public static int graphMaximumBuffer = 100;

    public static Point layoutTopStart = new Point(10,10);
    public static int zoomCascadeY = 0;

}
