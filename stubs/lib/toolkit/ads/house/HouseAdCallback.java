// Stand-in for the house-ad service's callback: what implements it hosts the house ads.
package lib.toolkit.ads.house;

public interface HouseAdCallback {}
