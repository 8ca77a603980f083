/* Stand-in for the navigation engine's native library libpapago.so: an empty shared object, so
 * that Papago's System.load finds a library at the path where Android installs it. The engine's
 * work is done by standin.ShadowPapagoJNI. */
