// Stand-in for the scales driver: a device's outside code, not rebuilt here.
package driver

/** Transport to a scale; [code] is what PROTOCOL takes. */
enum class ProtocolType(val code: Int) { UDP(0), TCP(1) }
