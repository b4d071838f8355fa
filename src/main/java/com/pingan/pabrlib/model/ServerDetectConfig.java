/*
 * Maps a server JSON payload with Gson into device and check settings: a device id, two feature
 * flags, a WeFile, the list of check names and a block of per-check configs. Fields without
 * @SerializedName bind to JSON keys of the same name. ConfigItems binds numeric-string JSON keys
 * to typed config objects, one field per key. Gson leaves a field null when its key is absent. The
 * toString overrides build a readable dump of every field, nested objects included.
 */
package com.pingan.pabrlib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ServerDetectConfig implements Serializable
{

    public String deviceId;

    public boolean featureCmp;
    public boolean antiSplit;

    @SerializedName("wefileInfo")
    public WeFile wefile;
    /**
     * Holds the names of the checks listed under checkList, kept in JSON order.
     */
    @SerializedName("checkList")
    public List<String> itemNames;
    @SerializedName("checkConfigList")
    public ConfigItems items;

    /**
     * Each field is filled only when the JSON has its exact key string, so a config can carry any
     * subset of the seven items.
     */
    public static class ConfigItems implements Serializable
    {

        @SerializedName("00002")
        public LivingDetectItem _$00002;
        @SerializedName("00003")
        public EnvLightDetectItem _$00003;

        @SerializedName("00005")
        public DetectConfig _$00005;

        @SerializedName("00001")
        public _00001Bean _$00001;

        @SerializedName("00011")
        public LandmarkDetectItem _$00011;

        @SerializedName("00101")
        public KjGlareDetectItem _$00101;

        @SerializedName("01001")
        public OnlineModelConfig _$01001;

        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder("ConfigItems{");
            sb.append(", _$00002=").append(_$00002);
            sb.append(", _$00003=").append(_$00003);
            sb.append(", _$00005=").append(_$00005);
            sb.append(", _$00001=").append(_$00001);
            sb.append(", _$00011=").append(_$00011);
            sb.append(", _$00101=").append(_$00101);
            sb.append(", _$01001=").append(_$01001);
            sb.append('}');
            return sb.toString();
        }

        public static class _00001Bean
        {
            public String livingType;

            public SelfGlareDetectItem livingConfig;

            public StrongLightConfig strongLightConfig;

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("_00001Bean{");
                sb.append("livingType='").append(livingType).append('\'');
                sb.append(", livingConfig=").append(livingConfig);
                sb.append(", strongLightConfig=").append(strongLightConfig);
                sb.append('}');
                return sb.toString();
            }
        }
    }


    /**
     * Prints items through ConfigItems.toString, which in turn prints each nested item.
     */
    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("ServerDetectConfig{");
        sb.append("deviceId='").append(deviceId).append('\'');
        sb.append(", featureCmp=").append(featureCmp);
        sb.append(", antiSplit=").append(antiSplit);
        sb.append(", wefile=").append(wefile);
        sb.append(", itemNames=").append(itemNames);
        sb.append(", items=").append(items);
        sb.append('}');
        return sb.toString();
    }
}
