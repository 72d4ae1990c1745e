// Stand-in for Flutter AccessibilityBridge StringAttribute and LocaleStringAttribute (engine not served).
package io.flutter.view

enum class StringAttributeType { SPELLOUT, LOCALE }

open class l_2(@JvmField var a: Int, @JvmField var b: Int, @JvmField var c: StringAttributeType)

class j(a: Int, b: Int, @JvmField var d: String) : l_2(a, b, StringAttributeType.LOCALE)
