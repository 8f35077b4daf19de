/* Stand-in for the photo-filter library's native part (NativeImageProcessor); the filters do their work in Java. */
