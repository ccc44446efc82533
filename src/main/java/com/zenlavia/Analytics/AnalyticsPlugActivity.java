/*
 * Listens to activity lifecycle events through the bundle framework and logs the name of the
 * bundle each activity belongs to. The constructor looks up a ProxyOSGIObject service once from
 * the bundle context. registerActivityLifecycle and unregisterActivityLifecycle hand this object
 * to the RegActivityLifecycleCallbacks service through an OSGIServiceAgent built on first use, so
 * registration has to happen before any callback arrives. Only onActivityCreated and
 * onActivityStarting do anything; the other callbacks are empty.
 */
package com.zenlavia.Analytics;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.zenlavia.Bundle.Activity.BundleActivityLifecycleCallbacks;
import org.zenlavia.Bundle.Activity.RegActivityLifecycleCallbacks;
import org.zenlavia.Bundle.OSGIServiceAgent;
import org.zenlavia.Bundle.ProxyOSGIObject;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

public class AnalyticsPlugActivity implements BundleActivityLifecycleCallbacks {


    private ServiceRegistration m_reg_filterActivity=null;

    private OSGIServiceAgent<RegActivityLifecycleCallbacks> ActivityLifecycleAgent = null;
    private BundleContext mcontext = null;
    private ProxyOSGIObject service=null;

    private Map<String, Long> plugs = new HashMap<String, Long>();

    public AnalyticsPlugActivity(BundleContext context) {

        this.mcontext = context;
        try {
            // Class.forName throws rather than returning null, so if the class is absent the empty
            // catch runs and service stays null.
            if(Class.forName("org.zenlavia.Bundle.ProxyOSGIObject")!=null){
                ServiceReference sr = context
                        .getServiceReference("org.zenlavia.Bundle.ProxyOSGIObject");
                if (sr != null) {
                    service = (ProxyOSGIObject) context.getService(sr);
                    context.ungetService(sr);
                }
            }

        } catch (ClassNotFoundException e) {

        }

    }



    public void onActivityCreated(Activity activity, Bundle bundle) {
        // service is null when the constructor's lookup failed, and then activity creation is not
        // logged.
        if(service!=null) {
            Log.e("onActivityCreated", service.getBundleByObject(activity).getName());
        }
    }

    public void onActivityDestroyed(Activity activity) {

    }

    public void onActivityPaused(Activity activity) {

    }

    public void onActivityResumed(Activity activity) {

    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    public void onActivityStarted(Activity activity) {



    }

    /**
     * The bundle arrives as an argument, so this logs without the looked-up service, even when
     * service is null.
     */
    public void onActivityStarting(org.osgi.framework.Bundle bb, String activityname) {

        Log.e("onActivityStarting",bb.getName());
    }

    public void onActivityStopped(Activity activity) {

    }



    public void registerActivityLifecycle(){

        // The first call to either register or unregister builds the agent, and both methods reuse
        // it after that.
        if (ActivityLifecycleAgent == null)
            ActivityLifecycleAgent = new OSGIServiceAgent<RegActivityLifecycleCallbacks>(
                    mcontext, RegActivityLifecycleCallbacks.class);

        try {
            // Any failure, including a missing registration service, is printed and swallowed, so
            // registration can fail without the caller knowing.
            ActivityLifecycleAgent.getService().registerActivityLifecycleCallbacks(this);
        } catch (Exception e) {
            e.printStackTrace();
        }




    }

    public void unregisterActivityLifecycle(){
        if (ActivityLifecycleAgent == null)
            ActivityLifecycleAgent = new OSGIServiceAgent<RegActivityLifecycleCallbacks>(
                    mcontext, RegActivityLifecycleCallbacks.class);

        try {
            ActivityLifecycleAgent.getService().unregisterActivityLifecycleCallbacks(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




}
