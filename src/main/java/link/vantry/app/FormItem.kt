/*
 * Turns one JSON object into a FormItem variant: parse reads its "kind" string and fills the
 * matching data class through three lenient readers. Absent or wrongly typed fields become null,
 * false or empty strings. An unknown kind, or a missing name on an input variant, makes parse
 * return null.
 */
package link.vantry.app

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Form widgets a config panel can render: text/number boxes, a
 * select, a toggle, a note, and headings, parsed from JSON.
 */
sealed interface FormItem {
    data class Heading(val text: String) : FormItem
    data class Note(val text: String) : FormItem
    data class TextBox(
        val name: String,
        val label: String,
        val hint: String?,
        val value: String,
        val multiline: Boolean,
        val maxLength: Int?,
        val placeholder: String?,
        val inputType: String?,
    ) : FormItem
    data class NumberBox(
        val name: String,
        val label: String,
        val hint: String?,
        val value: String,
        val min: Double?,
        val max: Double?,
        val suffix: String?,
    ) : FormItem
    data class Select(
        val name: String,
        val label: String,
        val hint: String?,
        val value: String,
        val options: List<Option>,
        val disabled: Boolean,
        val disabledText: String?,
    ) : FormItem
    /**
     * Option does not implement FormItem, so parse never returns it; it only fills Select.options.
     */
    data class Option(val value: String, val label: String)
    /**
     * When "label" is absent, parse uses the already required name as the label.
     */
    data class Toggle(
        val name: String,
        val label: String,
        val value: Boolean,
        val disabled: Boolean,
    ) : FormItem

    companion object {
        /**
         * A number primitive yields its text, so "value": 5 reads as "5"; an object, array or JSON
         * null gives null.
         */
        private fun str(obj: JsonObject, k: String) = (obj[k] as? JsonPrimitive)?.contentOrNull
        /**
         * Anything that is not a readable boolean counts as false, so a missing "disabled" leaves
         * the widget enabled.
         */
        private fun bool(obj: JsonObject, k: String) = (obj[k] as? JsonPrimitive)?.booleanOrNull ?: false
        /**
         * Callers needing an Int truncate the result: maxLength 12.7 becomes 12.
         */
        private fun num(obj: JsonObject, k: String) = (obj[k] as? JsonPrimitive)?.doubleOrNull
        /**
         * Heading and Note never fail and default text to an empty string, while text, number,
         * select and toggle require "name".
         */
        fun parse(o: JsonObject): FormItem? { return when (str(o, "kind")) {
            "heading" -> Heading(str(o, "text") ?: "")
            "note" -> Note(str(o, "text") ?: "")
            "text" -> TextBox(
                name = str(o, "name") ?: return null,
                label = str(o, "label") ?: "",
                hint = str(o, "hint"),
                value = str(o, "value") ?: "",
                multiline = bool(o, "multiline"),
                maxLength = num(o, "maxLength")?.toInt(),
                placeholder = str(o, "placeholder"),
                inputType = str(o, "inputType"),
            )
            "number" -> NumberBox(
                name = str(o, "name") ?: return null,
                label = str(o, "label") ?: "",
                hint = str(o, "hint"),
                value = str(o, "value") ?: "",
                min = num(o, "min"),
                max = num(o, "max"),
                suffix = str(o, "suffix"),
            )
            "select" -> Select(
                name = str(o, "name") ?: return null,
                label = str(o, "label") ?: "",
                hint = str(o, "hint"),
                value = str(o, "value") ?: "",
                // a missing or malformed options array yields no options
                options = runCatching {
                    // A missing key trips !!, and a non-array or non-object element trips
                    // jsonArray or jsonObject. Each throws inside runCatching, so one bad element
                    // empties the whole list.
                    o["options"]!!.jsonArray.map { el ->
                        val obj = el.jsonObject
                        // A nested object or array as value or label throws at jsonPrimitive,
                        // while a missing one becomes an empty string.
                        Option(obj["value"]?.jsonPrimitive?.contentOrNull ?: "",
                            obj["label"]?.jsonPrimitive?.contentOrNull ?: "")
                    }
                }.getOrDefault(emptyList()),
                disabled = bool(o, "disabled"),
                disabledText = str(o, "disabledText"),
            )
            "toggle" -> Toggle(str(o, "name") ?: return null, str(o, "label") ?: str(o, "name")!!,
                bool(o, "value"), bool(o, "disabled"))
            else -> null
        } }
    }
}
