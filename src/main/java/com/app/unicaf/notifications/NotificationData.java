/*
 * Parses one notification JSON object into typed fields, with nested Media objects for its banner,
 * icon and template. The constructor fills every field at once through populateDataFromJSON, and
 * callers then only read the values through getters. Media builds image and template URLs from a
 * base URI that the caller supplies.
 */
package com.app.unicaf.notifications;

import org.json.JSONObject;

public class NotificationData {
    private int id;
    private int action;
    private String content_title;
    private String content_description;
    private int content_icon;
    private int content_banner;
    private String completed_at;
    private String external_web_url;
    private int status;
    private int template_id;
    private String start_date;
    private String formatted_start_date;
    private Media banner;
    private Media icon;
    private Media template;

    NotificationData(JSONObject jsonData) {
        populateDataFromJSON(jsonData);
    }

    public int getId() {
        return id;
    }

    public int getAction() {
        return action;
    }

    public String getContent_title() {
        return content_title;
    }

    public String getContent_description() {
        return content_description;
    }

    public int getContent_icon() {
        return content_icon;
    }

    public int getContent_banner() {
        return content_banner;
    }

    public String getCompleted_at() {
        return completed_at;
    }

    public String getExternal_web_url() {
        return external_web_url;
    }

    public int getStatus() {
        return status;
    }

    public int getTemplate_id() {
        return template_id;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getFormatted_start_date() {
        return formatted_start_date;
    }

    public Media getBanner() {
        return banner;
    }

    public Media getIcon() {
        return icon;
    }

    public Media getTemplate() {
        return template;
    }

    /**
     * Uses the opt getters, so a missing or mistyped key gives 0 for int fields and an empty
     * string for String fields instead of throwing. Calling it again overwrites every field.
     */
    public void populateDataFromJSON(JSONObject json) {
        this.id = json.optInt("id");
        this.action = json.optInt("action");
        this.content_title = json.optString("content_title");
        this.content_description = json.optString("content_description");
        this.content_icon = json.optInt("content_icon");
        this.content_banner = json.optInt("content_banner");
        this.completed_at = json.optString("completed_at");
        this.external_web_url = json.optString("external_web_url");
        this.status = json.optInt("status");
        this.template_id = json.optInt("template_id");
        this.start_date = json.optString("start_date");
        this.formatted_start_date = json.optString("formatted_start_date");
        // isNull is true both for an absent key and for an explicit JSON null, so either case
        // leaves the Media field null; the adapter checks banner, icon and template for null
        // before use.
        this.banner = json.isNull("banner") ? null : new Media(json.optJSONObject("banner"));
        this.icon = json.isNull("icon") ? null : new Media(json.optJSONObject("icon"));
        this.template = json.isNull("template") ? null : new Media(json.optJSONObject("template"));
    }

    /**
     * Holds one media record from the same JSON; its fields are package-private and are set only
     * by populateDataFromJSON.
     */
    static class Media {
        int id;
        String original_name;
        String name;
        String type;
        String path;
        String ext;
        String created_at;
        String updated_at;

        Media (JSONObject json) {
            populateDataFromJSON(json);
        }

        void populateDataFromJSON(JSONObject json) {
            this.id = json.optInt("id");
            this.original_name = json.optString("original_name");
            this.name = json.optString("name");
            this.type = json.optString("type");
            this.path = json.optString("path");
            this.ext = json.optString("ext");
            this.created_at = json.optString("created_at");
            this.updated_at = json.optString("updated_at");
        }

        /**
         * Joins the parts with no separator after baseUri, so any slash between them must come
         * from baseUri or path; e.g. path "p", name "n", ext "png" gives baseUri + "p/n.png".
         */
        public String getImageUrl(String baseUri) {
            return baseUri + this.path + "/" + this.name + "." + this.ext;
        }

        /**
         * Uses only the id, e.g. id 7 gives baseUri + "templates/7".
         */
        public String getTemplateUrl(String baseUri) {
            return baseUri + "templates/" + this.id;
        }
    }
}
