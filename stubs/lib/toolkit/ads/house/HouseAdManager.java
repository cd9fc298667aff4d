// Stand-in for the house-ad service's client. There is no house-ad service here: nothing loads
// (loadState stays 0), show() answers false and nothing goes over the network.
package lib.toolkit.ads.house;

import android.content.Context;

public class HouseAdManager {
	public HouseAdCallback callback;
	public int             loadState, impressionCount;
	public boolean         resumed, pendingShow;
	public Context         context;
	public String          placement;

	public HouseAdManager ( Context context, String placement ){
		this.context   = context;
		this.placement = placement;
	}
	public void load (){}
	public boolean show (){ return false; }
	public void showPending (){ show (); }
	public void setImpressionCount ( int impressionCount ){ this.impressionCount = impressionCount; }
	public String buildEventUrl ( String event, String packageName, String adPackageName, String placement, int version ){
		return "event=" + event + "&app=" + packageName + "&ad=" + adPackageName + "&placement=" + placement + "&v=" + version;
	}
}
