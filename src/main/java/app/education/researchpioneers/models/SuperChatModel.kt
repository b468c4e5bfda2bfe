package app.education.researchpioneers.models

/**
 * Empty open base type that ChatChildModel extends; it adds no serialized fields.
 */
open class SuperChatModel
