/*
 * Holds one cache configuration record, with a cache time, a retry count, a permission value and a
 * type id. It is filled either field by field through the setters or all at once from a JSONObject
 * whose keys are the KEY_ constants. It implements Serializable, so the four fields can travel
 * through Java serialization.
 */
package cn.alletia.nga.shell.core.config.model;

import java.io.Serializable;

import org.json.JSONObject;

public class CacheConfig implements Serializable {

   private long cacheTime;
   private int retryCount;
   private String permissionValue;
   private int typeId;

   public final static String KEY_CACHE_TIME = "cacheTime";
   public final static String KEY_RETRY_COUNT = "retryCount";
   public final static String KEY_PERMISSION_VALUE = "permissionValue";
   public final static String KEY_TYPE_ID = "typeId";



   public CacheConfig() {

   }

   /**
    * The opt getters mean a missing or unconvertible key leaves 0 in the numeric fields and an
    * empty string in permissionValue instead of throwing. A null jsonObject throws
    * NullPointerException.
    */
   public CacheConfig(JSONObject jsonObject) {
      setCacheTime(jsonObject.optLong(KEY_CACHE_TIME));
      setPermissionValue(jsonObject.optString(KEY_PERMISSION_VALUE));
      setTypeId(jsonObject.optInt(KEY_TYPE_ID));
      setRetryCount(jsonObject.optInt(KEY_RETRY_COUNT));
   }

   public long getCacheTime() {
      return cacheTime;
   }

   public void setCacheTime(long cacheTime) {
      this.cacheTime = cacheTime;
   }

   public String getPermissionValue() {
      return permissionValue;
   }

   public void setPermissionValue(String permissionValue) {
      this.permissionValue = permissionValue;
   }

   public int getRetryCount() {
      return retryCount;
   }

   public void setRetryCount(int retryCount) {
      this.retryCount = retryCount;
   }

   public int getTypeId() {
      return typeId;
   }

   public void setTypeId(int typeId) {
      this.typeId = typeId;
   }
}
