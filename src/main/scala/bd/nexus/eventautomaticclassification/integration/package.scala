/*
 * Empty package object for the integration package, adding no shared members.
 */
package bd.nexus.eventautomaticclassification

package object integration {

}
