package app.proxy.ui

/** What the port check reports to the screen: Status, Detail, Combo, Result, Fail, Progress, Done, Error. */
open class ScanEvent
