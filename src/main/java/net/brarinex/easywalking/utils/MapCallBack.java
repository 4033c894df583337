/*
 * Callbacks for setBespoke with bike info, cancleBespoke by barcode, and longitude-then-latitude
 * location.
 */
package net.brarinex.easywalking.utils;

import net.brarinex.easywalking.been.BikeInfo;

public interface MapCallBack {
  void setBespoke(BikeInfo.BikeInfoBean bikeInfo);
  void cancleBespoke(String barcode);
  void location(Double longitude, Double latitude);
}
