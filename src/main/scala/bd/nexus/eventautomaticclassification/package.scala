/*
 * Declares an empty package object for the eventautomaticclassification package.
 */
package bd.nexus

package object eventautomaticclassification {
}
