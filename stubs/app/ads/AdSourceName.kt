// Stand-in for the app's ad module (not part of this repository): the names of the places that ask
// for an ad.
package app.ads

enum class AdSourceName { TOBE_ADS_ID_SETTINGS }
