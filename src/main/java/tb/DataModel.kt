package tb

/** Data that a widget shows. */
open class DataModel
