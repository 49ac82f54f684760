package io.adrop.ads

import android.app.Application
import core.AdContainer
import core.Configuration

object Adrop {
    private var production = false

    /**
     * Sets the SDK up for the application, with the ad server that its resources name, and marks
     * it initialized.
     */
    @JvmStatic
    fun initialize(application: Application, production: Boolean) {
        this.production = production
        AdContainer.instance.initialize(Configuration(application.getString(R.string.adrop_server_url)))
    }

    @JvmStatic
    fun isProduction(): Boolean = production
}
