/*
 * Sets up process-wide services when the application starts. onCreate hands off to configure,
 * which does the following in order: stores the application context in a static field; initialises
 * preferences, locale, currency data, Joda time data and the domain services; sets up analytics
 * and Parse, and OneSignal if enabled; then sets up the image loader, activity lifecycle
 * callbacks, the certificate store and Volley. The language is applied again on every
 * configuration change. reset passes a configuration change on to four domain services.
 * deleteInstallationCache removes Parse's cached installation files from disk.
 */
package ch.ls.si.controller;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDexApplication;

import ch.ls.ProjectConfiguration;
import ch.ls.core.api.VolleyProvider;
import ch.ls.core.config.AuthImageDownloader;
import ch.ls.core.language.LocaleHelper;
import ch.ls.core.model.service.CurrencyService;
import ch.ls.core.model.service.SignatureService;
import ch.ls.core.utils.AppPreferences;
import ch.ls.si.api.SIAppEnvironment;
import ch.ls.si.config.Analytics;
import ch.ls.si.config.GoogleAnalyticsConfiguration;
import ch.ls.si.config.SIParseConfig;
import ch.ls.si.model.SIContact;
import ch.ls.si.model.service.ESRService;
import ch.ls.si.model.service.RecipientAccountService;
import ch.ls.si.push.OneSignalNotificationOpenedHandler;
import ch.ls.si.push.lifecycle.ActivityLifecycleCallbacksImpl;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.onesignal.OneSignal;
import com.parse.Parse;
import com.parse.ParseInstallation;

import java.io.File;

import net.danlew.android.joda.JodaTimeAndroid;

public class App extends MultiDexApplication
{

    /**
     * Set once in configure and never cleared, so getAppContext returns null until configure has
     * run.
     */
    private static Context _appContext;


    @Override
    public void onCreate()
    {
        super.onCreate();
        // configure is protected, so a subclass can override the whole startup sequence that runs
        // here.
        configure(this);
    }

    protected void configure(Application application)
    {
        // Assigned before any other step, so getAppContext already returns this context while the
        // services below are initialised.
        _appContext = getApplicationContext();
        AppPreferences.initialize(application);
        setupLanguage();
        CurrencyService.initialize(getAssets());
        JodaTimeAndroid.init(application);
        SignatureService.initialize(application);
        SignatureService.initialize(application);
        SIAppEnvironment.initialize(application);
        SIContact.initialize(application);
        RecipientAccountService.initialize(application);
        ESRService.initialize(application);

        // The ANALYTICS_CONFIG value is cast to Integer, so a value of another type throws
        // ClassCastException and stops startup here.
        Analytics.initialize(application, GoogleAnalyticsConfiguration.fromKey((Integer) ProjectConfiguration.get("ANALYTICS_CONFIG")));


        initParse(application);

        // The cast value is unboxed, so a missing ONESIGNAL entry (null) throws
        // NullPointerException; the key must be present as a Boolean.
        if ((Boolean) ProjectConfiguration.get("ONESIGNAL"))
        {
            initOneSignal(application);
        }


        initImageLoader(application);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksImpl());
        
        // Per AppHostnameVerifier's own comment, this installs that verifier as the default. It
        // runs after Parse and OneSignal are set up and just before Volley.
        SSLCertStore.init();

        initVolley(application);
    }

    public static Context getAppContext()
    {
        return _appContext;
    }


    private void initVolley(Application application)
    {
        VolleyProvider.init(application);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // setupLanguage runs before super.onConfigurationChanged, so the locale is set again
        // before the change is passed on.
        setupLanguage();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Does not re-run configure and is not called from onConfigurationChanged; it only hands this
     * application to the onConfigurationChanged methods of four services.
     */
    public void reset()
    {
        ESRService.onConfigurationChanged(this);
        RecipientAccountService.onConfigurationChanged(this);
        SIContact.onConfigurationChanged(this);
        SignatureService.onConfigurationChanged(this);
    }

    private void setupLanguage()
    {
        LocaleHelper.onCreate(this);
    }


    private void initImageLoader(Application application)
    {
        // Both numeric arguments are 10 * 1000 = 10000. The ImageLoader singleton must be
        // initialised like this before any image is loaded through it.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(application).imageDownloader(new AuthImageDownloader(application, 10 * 1000, 10 * 1000)).build();
        ImageLoader.getInstance().init(config);
    }

    private final static String TAG = App.class.getSimpleName();

    private void initOneSignal(Context context)
    {
        // Verbose OneSignal logging
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.DEBUG, OneSignal.LOG_LEVEL.WARN);

        // OneSignal Initialization
        OneSignal.startInit(context)
                .setNotificationOpenedHandler(OneSignalNotificationOpenedHandler.getInstance())
                .setAutoPromptLocation(true)
                .init();

        // Tags this device with is_test_android set to the string "false" once initialisation has
        // been started.
        OneSignal.sendTag("is_test_android", String.valueOf(false));
    }

    private void initParse(Application application)
    {
        // The application id, client key and server all come from SIParseConfig.
        SIParseConfig.Config parseConfig = SIParseConfig.getConfig();

        Parse.initialize(new Parse.Configuration.Builder(application).applicationId(parseConfig.applicationId())
                .clientKey(parseConfig.clientKey()).server(parseConfig.server()).build());

        // The save runs asynchronously, so startup does not wait for it.
        ParseInstallation.getCurrentInstallation().saveInBackground();
    }

    /**
     * Returns true only if installationId existed and was deleted, and currentInstallation either
     * did not exist or was also deleted. If neither file exists the result is false. If only
     * currentInstallation exists, it is left in place and the result is false.
     */
    public static boolean deleteInstallationCache(Context context)
    {
        boolean successful = false;
        File cacheDir = context.getCacheDir();

        // Parse's files are looked for in an app_Parse directory beside the cache directory, under
        // the cache directory's parent.
        File cachedParseApp = new File(cacheDir.getParent(), "app_Parse");
        File installationId = new File(cachedParseApp, "installationId");
        File currentInstallation = new File(cachedParseApp, "currentInstallation");
        if (installationId.exists())
        {
            successful = installationId.delete();
        }
        if (currentInstallation.exists())
        {
            if (successful)
            {
                successful = currentInstallation.delete();
            } else
            {
                successful = false;
            }
        }
        return successful;
    }
}
