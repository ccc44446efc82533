/*
 * Process-wide singleton that wraps an OSGi service agent for RegStreamIP and forwards
 * registration and unregistration of stream callbacks. While the service is absent or throws,
 * registration returns -2 and unregistration does nothing, with exceptions printed.
 */
package org.zenlavia.mxdstream.streamip;

import org.zenlavia.Bundle.OSGIServiceAgent;
import org.osgi.framework.BundleContext;

public class RegStreamIPAgent {
	private static RegStreamIPAgent _instance = null;
	private OSGIServiceAgent<RegStreamIP> agent = null;
	private RegStreamIPAgent(BundleContext mContext){
		agent = new OSGIServiceAgent<RegStreamIP>( mContext, RegStreamIP.class);
	}
	/**
	 * Only the first caller's context is used, and later calls get the same instance whatever
	 * context they pass.
	 */
	public static synchronized RegStreamIPAgent getInstance(BundleContext mContext){
		if(_instance==null){
			_instance = new RegStreamIPAgent(mContext);
		}
		return _instance;
	}
	
	/**
	 * 注册一个流主路由回调
	 */
	public int registerMXDStreamCallbacks(long iServerID, String iGlobeServerID){
		try {
			if(agent.getService()!=null){
				return agent.getService().registerMXDStreamCallbacks(iServerID, iGlobeServerID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// -2 covers both a missing service and an exception, and any other value comes from the
		// service.
		return -2;
	}
	/**
	 * 注册一个流主路由回调
	 * @param sir  回调接口
	 */
	public int registerMXDStreamCallbacks(BundleContext mContext,String iGlobeServerID, StreamIPRever sir){
		try {
			if(agent.getService()!=null){
				return agent.getService().registerMXDStreamCallbacks(mContext, iGlobeServerID, sir);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -2;
	}
	/**
	 * 注销一个流主路由回调
	 */
	public void unregisterMXDStreamCallbacks(StreamIPRever sir){
		try {
			if(agent.getService()!=null){
				agent.getService().unregisterMXDStreamCallbacks(sir);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 注销一个流主路由回调
	 */
	public void unregisterMXDStreamCallbacks(BundleContext mContext,String iGlobeServerID){
		try {
			if(agent.getService()!=null){
				agent.getService().unregisterMXDStreamCallbacks( mContext, iGlobeServerID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
