/*
 * A message split into plain text parts and code parts tagged with a language.
 */
package com.norbelia.total.activity

sealed class MessagePart {
    data class Text(val content: String) : MessagePart()
    data class Code(val language: String, val content: String) : MessagePart()
}
