// Stand-in for a Flutter plugin result value (plugin not served).
package results

class ResultPayload(val value: Any?)
