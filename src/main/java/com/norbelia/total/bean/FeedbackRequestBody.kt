/*
 * Body of a new feedback: the text, contact, app and device, and the uploaded files.
 */
package com.norbelia.total.bean

data class FeedbackRequestBody(
    val packageName: String,
    val appKey: String,
    val platform: String,
    val content: String,
    val contact: String?,
    val appName: String,
    val model: String,
    val version: String,
    val osType: String,
    val osVersion: String,
    val deviceUniqueId: String,
    val category: String,
    val umChannel: String,
    val files: List<Map<String, Any>>
)
