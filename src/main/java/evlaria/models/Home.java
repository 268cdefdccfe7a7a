/*
 * Holds a home location built from JSON or explicit values: a centre point, optional polygon
 * areas, a beacon configuration and a Wi-Fi detection configuration. The predicates tell callers
 * which detection applies: polygons when the list is non-empty, beacons when the beacon config is
 * enabled, and coordinate validity via LocationUtil. Equality and hashing cover id, coordinates,
 * order-free polygons and the beacon config, not the Wi-Fi config or safe radius.
 */
package evlaria.models;

import androidx.annotation.NonNull;

import evlaria.util.LocationUtil;
import evlaria.util.PolygonUtils;

import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Home {

  public static final String PARAM_NAME_WIFI_DETECTION_CONFIG = "wifi_detection_config";

  @NonNull
  private final HomeWifiDetectionConfig homeWifiDetectionConfig;

  private long id;

  private double lat;

  private double lng;

  private List<List<Coordinates>> polygonList;

  @NonNull
  private BeaconConfig beaconConfig;

  /**
   * No constructor sets this, so it stays 0 until setSafePolygonRadius is called.
   */
  private int safePolygonRadius;

  public Home(long id, double lat, double lng,
    List<List<Coordinates>> polygonList, @NonNull BeaconConfig beaconConfig,
    @NonNull HomeWifiDetectionConfig homeWifiDetectionConfig) {
    this.id = id;
    this.lat = lat;
    this.lng = lng;
    this.polygonList = polygonList;
    this.beaconConfig = beaconConfig;
    this.homeWifiDetectionConfig = homeWifiDetectionConfig;
  }

  public Home(@NonNull JSONObject json) throws JSONException {
    // A missing key or JSON null for lat or lng makes optString return the "null" text, giving 0;
    // otherwise optDouble parses it, also defaulting to 0 when not numeric. A missing id throws
    // JSONException.
    this(
      json.getLong("id"),
      json.optString("lat", JSONObject.NULL.toString()).
        equals(JSONObject.NULL.toString()) ? 0 : json.optDouble("lat", 0),
      json.optString("lng", JSONObject.NULL.toString()).
        equals(JSONObject.NULL.toString()) ? 0 : json.optDouble("lng", 0),
      PolygonUtils.generatePolygonList(json.optJSONArray("home_area")),
      new BeaconConfig(json.optJSONObject("beacon_config")),
      new HomeWifiDetectionConfig(
        json.optJSONObject(PARAM_NAME_WIFI_DETECTION_CONFIG)));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    Home home = (Home) o;

    if (id != home.id)
      return false;
    if (Double.compare(home.lat, lat) != 0)
      return false;
    if (Double.compare(home.lng, lng) != 0)
      return false;
    // Polygon order is ignored: sizes must match and every polygon of the other home must appear
    // here; two null lists count as equal.
    if (polygonList != null ? (home.polygonList == null
      || polygonList.size() != home.polygonList.size()
      || !polygonList.containsAll(home.polygonList)) : home.polygonList != null)
      return false;
    return Objects.equals(beaconConfig, home.beaconConfig);
  }

  @NonNull
  public BeaconConfig getBeaconConfig() {
    return beaconConfig;
  }

  @NonNull
  public HomeWifiDetectionConfig getHomeWifiDetectionConfig() {
    return homeWifiDetectionConfig;
  }

  public long getId() {
    return id;
  }

  public double getLat() {
    return lat;
  }

  public double getLng() {
    return lng;
  }

  public List<List<Coordinates>> getPolygonList() {
    return polygonList;
  }

  public int getSafePolygonRadius() {
    return safePolygonRadius;
  }

  public boolean hasBeaconId(@NonNull String beaconId) {
    boolean ret = false;
    // Ids match case-insensitively and only while the beacon config is enabled, so a disabled
    // config returns false even for a listed id.
    if (isBeaconEnabled()) {
      for (String id : getBeaconConfig().getBeaconIds())
        if (beaconId.equalsIgnoreCase(id)) {
          ret = true;
          break;
        }
    }
    return ret;
  }

  @Override
  public int hashCode() {
    int result;
    long temp;
    result = (int) (id ^ (id >>> 32));
    temp = Double.doubleToLongBits(lat);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(lng);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    // Hashing a HashSet copy makes the value independent of polygon order, matching the order-free
    // comparison in equals.
    result = 31 * result + (polygonList != null ? new java.util.HashSet<>(polygonList).hashCode() : 0);
    result = 31 * result + beaconConfig.hashCode();
    return result;
  }

  public boolean isBeaconEnabled() {
    return beaconConfig.isEnabled();
  }

  public boolean isPolygonEnabled() {
    return polygonList != null && !polygonList.isEmpty();
  }

  public boolean isValid() {
    return LocationUtil.isValidCoordinate(lat) && LocationUtil.isValidCoordinate(lng);
  }

  /**
   * Lat and lng feed hashCode, so a Home held in a hash-based collection must be removed before
   * either is changed.
   */
  public void setLat(double lat) {
    this.lat = lat;
  }

  public void setLng(double lng) {
    this.lng = lng;
  }

  public void setSafePolygonRadius(int safePolygonRadius) {
    this.safePolygonRadius = safePolygonRadius;
  }

  @NonNull
  @Override
  public String toString() {
    return "Home{id=" + id + ", lat=" + lat + ", lng=" + lng + '}';
  }
}
