package splash

// Completion callback that does nothing
internal val NoOpCallback: () -> Unit = {}
