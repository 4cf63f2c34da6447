package yb

/** Where a view's data is kept between draws. */
class Cache
