// Stand-in for the house-ad service's event report: there is no service here, so a report
// goes nowhere.
package lib.toolkit.ads.house;

import android.content.Context;

public class EventReportTask {
	public EventReportTask ( Context context, HouseAdManager manager ){}
	public void execute ( String[] eventUrls ){}
}
