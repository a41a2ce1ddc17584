// Small working replacement of outside code (the scripts live compiler's api): only the members this project calls.
package bd.scriptslivecompiler.api

/** A script and the path, relative to the compilation folder and without extension, of the Scala file made from it. */
class ScriptSource(val source: String, val filePathWithoutExtension: String)
