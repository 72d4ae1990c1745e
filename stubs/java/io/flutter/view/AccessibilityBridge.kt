// Stand-in for Flutter AccessibilityBridge StringAttribute and LocaleStringAttribute (engine not served).
package io.flutter.view

enum class StringAttributeType { SPELLOUT, LOCALE }

class AccessibilityBridge {
    open class StringAttribute(@JvmField var start: Int, @JvmField var end: Int, @JvmField var type: StringAttributeType)

    class LocaleStringAttribute(start: Int, end: Int, @JvmField var locale: String) : StringAttribute(start, end, StringAttributeType.LOCALE)
}
