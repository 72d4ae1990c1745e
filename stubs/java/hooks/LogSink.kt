// Stand-in for the Flutter loader's log sink (library not served).
package hooks

interface LogSink
