/*
 * Gson model for the settings URL block: each hyphenated JSON key binds to a nullable property
 * that stays null when the key is absent.
 */
package net.alsatro.english.model.settings

import com.google.gson.annotations.SerializedName

import net.alsatro.english.model.responses.MoreSections

/**
 * With or without the field: target, SerializedName lands on the backing field, since its targets
 * exclude parameters.
 */
class URLS(@SerializedName("privacy-policy")
           var privacyPolicy: String? = null, @SerializedName("terms-and-conditions")
           var termsAndConditions: String? = null, @field:SerializedName("about-us")
           var aboutUs: String? = null, @field:SerializedName("more-sections")
           var moreSection: MoreSections? = null, @field:SerializedName("live-streaming")
           var liveStreaming: String? = null, @field:SerializedName("live-streaming-id")
           var liveStreamingId: String? = null, @field:SerializedName("audio-streaming")
           var audioStreaming: String? = null, @SerializedName("blocked")
           var blocked: kotlin.collections.List<String>? = null)
