// Stand-in for ironSource's ad description; no ad is ever served here.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {}
