/*
 * Describes a screen rendering payload and maps a directive name to a RenderType. The static
 * getRenderType picks the type from the name alone, except for RenderCard, where it parses the
 * payload to read the card type. The instance fields renderType and json are set separately
 * through their setters and are marked not to be written out.
 */
package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;
import com.google.gson.annotations.Expose;
import com.leon.parser.JsonHelper;

public class RenderPayload extends Payload {
    @Expose(serialize = false)
    private RenderType renderType;
    private String token;

    @Expose(serialize = false)
    private String json;

    /**
     * 根据响应解析意图
     */
    public static RenderType getRenderType(String intention, String payload) {
        JsonHelper jsonHelper = new JsonHelper();
        // Switching on a null intention throws NullPointerException. Names must match exactly,
        // case included, and any name not listed falls to UNKNOWN.
        switch (intention) {
            case "HtmlView":
                return RenderType.HTML_VIEW;
            case "LinkClicked":
                return RenderType.LINK_CLICKED;
            case "RenderVoiceInputText":
                return RenderType.VOICE_INPUT_TEXT;
            case "RenderCard":
                // Only this branch reads the payload. It is parsed into RenderCardPayload, and its
                // type string chooses the card: a payload type of ListCard yields LIST_CARD, while
                // an unlisted type such as Foo yields UNKNOWN.
                RenderCardPayload renderCardPayload = jsonHelper.fromJson(payload, RenderCardPayload.class);
                // Calling equals on the literal first means a null card type gives UNKNOWN instead
                // of throwing.
                if ("TextCard".equals(renderCardPayload.getType())) {
                    return RenderType.TEXT_CARD;

                } else if ("StandardCard".equals(renderCardPayload.getType())) {
                    return RenderType.STANDARD_CARD;

                } else if ("ListCard".equals(renderCardPayload.getType())) {
                    return RenderType.LIST_CARD;

                } else if ("ImageListCard".equals(renderCardPayload.getType())) {
                    return RenderType.IMAGE_LIST_CARD;
                }
                return RenderType.UNKNOWN;
            case "RenderPlayerInfo":
                return RenderType.RENDER_PLAYER_INFO;
            case "RenderAudioList":
                return RenderType.RENDER_AUDIO_LIST;
            case "RenderDate":
                return RenderType.RENDER_DATE;
            case "RenderWeather":
                return RenderType.RENDER_WEATHER;
            case "RenderAirQuality":
                return RenderType.RENDER_AIR_QUALITY;
            case "RenderTrafficRestriction":
                return RenderType.RENDER_TRAFFIC_RESTRICTION;
            case "RenderStock":
                return RenderType.RENDER_STOCK;
            case "RenderNoticeMessage":
                return RenderType.RENDER_NOTICE_MESSAGE;
            case "RenderAlbumList":
                return RenderType.RENDER_ALBUM_LIST;
            case "RenderAlarmList":
                return RenderType.REDNER_ALARM_LIST;
            case "RenderActiveAlarm":
                return RenderType.RENDER_ACTIVE_ALARM;
            case "RenderTimerList":
                return RenderType.RENDER_TIMER_LIST;
            case "RenderActiveTimer":
                return RenderType.RENDER_ACTIVE_TIMER;
            default:
                return RenderType.UNKNOWN;

        }
    }

    public String getJson() {
        return json;
    }

    /**
     * Returns the value stored by setRenderType; nothing in this class fills it from the static
     * overload.
     */
    public RenderType getRenderType() {
        return renderType;
    }

    public String getToken() {
        return token;
    }

    /**
     * The json field holds whatever string is passed here; nothing in this class fills or parses
     * it.
     */
    public void setJson(String json) {
        this.json = json;
    }

    public void setRenderType(RenderType renderType) {
        this.renderType = renderType;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
