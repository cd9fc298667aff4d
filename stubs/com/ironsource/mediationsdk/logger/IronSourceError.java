// Stand-in for ironSource's error report.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
	/**
	 * Code and message are dropped, unlike ironSource's, which keeps them.
	 */
	public IronSourceError ( int errorCode, String errorMessage ){}
}
