// Stand-in for Arrays.asList as the Kotlin runtime calls it, joined with util.ListUtil.
package collections

typealias ArrayLists = util.ListUtil
