/* Stand-in for the native libraries EngineDll (the game engine) and msaoaidsec (MSA's OAID
 * library): an empty shared library, so that System.loadLibrary finds one. */
