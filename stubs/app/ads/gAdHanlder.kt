// Stand-in for the app's ad module (not part of this repository): a plain stand-in for the module's
// bottom-banner hook. It shows no ad; it records the source that asked.
package app.ads

object gAdHanlder {
    var lastSource: AdSourceName? = null
        private set

    fun setupAdViewBottom(source: AdSourceName) {
        lastSource = source
    }
}
