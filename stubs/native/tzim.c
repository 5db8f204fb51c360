/*
 * Stand-in for the native client library libtzim, which CppModule loads with
 * System.loadLibrary("tzim"). The library itself can't be had here; its Java face,
 * stubs/me/syvovik/app/im/tp/TpClientForJNI.kt, does the work in its place, so this library is
 * empty. build/android-libs.sh compiles it for the machine it runs on (x86 or Arm) into
 * target/native, which the tests put on java.library.path.
 */
