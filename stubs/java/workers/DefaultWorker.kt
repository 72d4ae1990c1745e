// Stand-in for ReLinker's ApkLibraryInstaller as used by the Flutter loader (library not served).
package workers

class DefaultWorker
