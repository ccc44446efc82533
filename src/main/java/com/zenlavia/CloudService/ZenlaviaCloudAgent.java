/*
 * Keeps one shared agent per process that looks up five cloud services in the bundle context: app
 * search, version check, app download, plug variable query and download URL. Each lookup goes
 * through its own ServiceClient, created on first use. init starts the download executor, then
 * registers a local implementation for each service it can't obtain and keeps that registration.
 * It also logs one message for each of six Android permissions the app lacks. stop unregisters
 * only the registrations init kept, so stop does nothing unless init has run first.
 */
package com.zenlavia.CloudService;

import android.util.Log;

import com.zenlavia.CloudService.AppPlugVar.QueryAppPlugVar;
import com.zenlavia.CloudService.Download.AppDownload;
import com.zenlavia.CloudService.Download.AppURL;
import com.zenlavia.CloudService.SearchApp.AppSearch;
import com.zenlavia.CloudService.Update.CheckVersion;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.synebex.download.ServiceClient;
import org.synebex.download.AppUtils;
import org.synebex.download.DownloadExecutor;
import org.synebex.download.AppRequest;
import org.synebex.download.AppDownloaderImpl;
import org.synebex.download.SearchTask;
import org.synebex.download.UpdateTask;
import org.synebex.download.AppPlugVarQuery;

public class ZenlaviaCloudAgent {
    private static String cache = "bundle_cache_path";
    private static String cache_size = "bundle_cache_size";
    /**
     * Registrations made by init, one per service; each stays null when init found that service
     * already present.
     */
    private ServiceRegistration m_dl = null;
    private ServiceRegistration m_sa = null;
    private ServiceRegistration m_sc = null;
    private ServiceRegistration m_sd = null;
    private ServiceRegistration m_qapvar = null;

    /**
     * Local implementations, created by init only when the matching service can't be obtained.
     */
    private SearchTask impSA = null;
    private AppDownloaderImpl downloader = null;
    private AppRequest impSC = null;
    private UpdateTask impSD = null;
    private AppPlugVarQuery impQAPVar = null;
    private BundleContext bcontext = null;

    private ZenlaviaCloudAgent(BundleContext bcontext) {
        this.bcontext = bcontext;
    }

    private static ZenlaviaCloudAgent _instance = null;

    /**
     * The context passed on the first call is kept; later calls get the same instance whatever
     * context they pass.
     */
    public static synchronized ZenlaviaCloudAgent getInstance(
            BundleContext bcontext) {
        if (_instance == null) {
            _instance = new ZenlaviaCloudAgent(bcontext);

        }

        return _instance;
    }

    private ServiceClient<AppSearch> asAgent = null;

    /**
     * Builds the client on the first call and asks it for the service on every call; any exception
     * is printed and null is returned.
     */
    public AppDownload getAppDownload() {

        if (adAgent == null) {
            adAgent = new ServiceClient<AppDownload>(bcontext,
                    AppDownload.class.getName());
        }
        AppDownload appdownload = null;
        try {
            // Returning null on failure is what lets init register its own implementation.
            appdownload = adAgent.getService();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return appdownload;
    }

    /**
     * Each client stays null until its getter first runs and is reused after that.
     */
    private ServiceClient<AppDownload> adAgent = null;
    private ServiceClient<AppURL> appurlAgent = null;
    private ServiceClient<CheckVersion> cuAgent = null;
    private ServiceClient<QueryAppPlugVar> varAgent=null;

    public AppURL getAppDownloadURL() {

        if (appurlAgent == null) {
            appurlAgent = new ServiceClient<AppURL>(bcontext, AppURL.class.getName());
        }
        AppURL ao = null;
        try {
            ao = appurlAgent.getService();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return ao;
    }

    public QueryAppPlugVar getAppPlugVar() {
        if (varAgent == null) {
            varAgent = new ServiceClient<QueryAppPlugVar>(bcontext, QueryAppPlugVar.class.getName());
        }
        QueryAppPlugVar qpv=null;
        try {
            qpv = varAgent.getService();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return qpv;

    }
    public AppSearch getAppSearch() {

        if (asAgent == null) {
            asAgent = new ServiceClient<AppSearch>(bcontext,
                    AppSearch.class.getName());
        }
        AppSearch as = null;
        try {
            as = asAgent.getService();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return as;
    }

    /**
     * Same lazy-client and null-on-failure pattern as getAppDownload, for the version check
     * service.
     */
    public CheckVersion getcheckupdate() {
        if (cuAgent == null) {
            cuAgent = new ServiceClient<CheckVersion>(bcontext,
                    CheckVersion.class.getName());
        }

        CheckVersion check = null;
        try {
            check = cuAgent.getService();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return check;
    }

    public void init() throws Exception {
        // Runs before the service checks, so the executor is initialized even when every service
        // already exists.
        DownloadExecutor.initialize();

        // Because of this check-then-register order, a service another bundle registered first is
        // reused, and the agent keeps no registration for it.
        if (getAppSearch() == null) {


            impSA = new SearchTask(bcontext.getAndroidContext());

            m_sa = bcontext.registerService(AppSearch.class.getName(), impSA,
                    null);
        }
        if (getcheckupdate() == null) {


            impSD = new UpdateTask(bcontext.getAndroidContext());

            m_sd = bcontext.registerService(CheckVersion.class.getName(), impSD,
                    null);


        }
        if (getAppDownload() == null) {


            // Unlike the other implementations, the downloader takes the bundle context itself
            // rather than the Android context.
            downloader = new AppDownloaderImpl(bcontext);


            m_dl = bcontext.registerService(AppDownload.class.getName(),
                    downloader, null);


        }
        if (getAppPlugVar() == null) {

            impQAPVar = new AppPlugVarQuery(bcontext.getAndroidContext());
            m_qapvar = bcontext.registerService(QueryAppPlugVar.class.getName(),
                    impQAPVar, null);


        }
        if (getAppDownloadURL() == null) {
            impSC = new AppRequest(bcontext.getAndroidContext());

            m_sc = bcontext.registerService(AppURL.class.getName(),impSC, null);
        }

        // A missing permission is only logged under the tag AdsCloud; init carries on and does not
        // throw.
        if(!AppUtils.checkPermissions(bcontext.getAndroidContext(),"android.permission.ACCESS_NETWORK_STATE")){
            Log.e("AdsCloud", "没有android.permission.ACCESS_NETWORK_STATE 权限无法监听WIFI状态");
        }
        if(!AppUtils.checkPermissions(bcontext.getAndroidContext(), "android.permission.ACCESS_WIFI_STATE")){
            Log.e("AdsCloud", "没有android.permission.ACCESS_WIFI_STATE 权限无法获取mac地址作为用户的备用唯一标识");
        }
        if(!AppUtils.checkPermissions(bcontext.getAndroidContext(), "android.permission.READ_PHONE_STATE")){
            Log.e("AdsCloud", "没有android.permission.READ_PHONE_STATE 权限无法获取用户手机的IMEI，用来唯一的标识用户");
        }
        if(!AppUtils.checkPermissions(bcontext.getAndroidContext(), "android.permission.WRITE_EXTERNAL_STORAGE")){
            Log.e("AdsCloud", "没有android.permission.WRITE_EXTERNAL_STORAGE 权限无法缓存资源优先存入SDcard");
        }
        if(!AppUtils.checkPermissions(bcontext.getAndroidContext(), "android.permission.MOUNT_UNMOUNT_FILESYSTEMS")){
            Log.e("AdsCloud", "没有android.permission.MOUNT_UNMOUNT_FILESYSTEMS 权限无法SDcard创建与删除文件权限");
        }
        if(!AppUtils.checkPermissions(bcontext.getAndroidContext(), "android.permission.INTERNET")){
            Log.e("AdsCloud", "没有android.permission.INTERNET 权限无法联网");
        }

    }

    /**
     * Unregisters the registrations kept by init; a service init found already registered has none.
     */
    public void stop(BundleContext context) throws Exception {

        if (m_sa != null) m_sa.unregister();
        if (m_sc != null) m_sc.unregister();
        if (m_sd != null) m_sd.unregister();
        if (m_dl != null) m_dl.unregister();
        if (m_qapvar != null) m_qapvar.unregister();

    }

}
