/*
 * Declares the processor package object, which has no members.
 */
package bd.nexus.eventautomaticclassification

package object processor {}
