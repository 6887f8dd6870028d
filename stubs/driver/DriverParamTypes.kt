// Stand-in for the scales driver: a device's outside code, not rebuilt here.
package driver

/** How a parameter's value is passed to the driver. */
enum class DriverParamTypes { INT, STRING, STRING_UTF8, BYTE_ARRAY }
