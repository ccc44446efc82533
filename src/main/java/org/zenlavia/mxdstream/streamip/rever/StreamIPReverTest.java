/*
 * Callback that logs each received stream as text and answers it, after a one-second pause, with
 * "hello" twice. On a channel change it sends "start" to its own IP.
 */
package org.zenlavia.mxdstream.streamip.rever;

import android.util.Log;

import org.zenlavia.mxdstream.streamip.StreamIPChannel;

public class StreamIPReverTest extends AbStreamIPRever {

	public StreamIPReverTest(String iTag) {
		super(iTag);
	}
	@Override
	public void ChannelChanged(StreamIPChannel iChannel) {
		super.ChannelChanged(iChannel);
		
		this.SendMxdStream( getMyIP(), (byte)0, (new String("start")).getBytes()); 
	}	
	@Override
	public void ChannelStateChanged(StreamIPChannel iChannel ,int iState ){
		
	}
	@Override
	public void RevStream(StreamIPChannel iChannel,String iSendIP,
			byte iChannelSN,String iTarGetIP,String iSendTag,
			byte iStreamType,byte[] iStream){
		super.RevStream( iChannel, iSendIP, iChannelSN, iTarGetIP, iSendTag, iStreamType, iStream);
		
		Log.e("rev",new String(iStream));
		try {
			// The sleep blocks the thread that delivered the stream for a second before replying.
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// Two sends: one through the two-argument overload and one addressed to the sender's tag.
		this.SendMxdStream( (byte)0, (new String("hello")).getBytes()); 
		this.SendMxdStream(iSendTag, (byte)0, (new String("hello")).getBytes()); 
	}	
	 

}
