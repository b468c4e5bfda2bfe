package app.education.researchpioneers.models

/**
 * Empty open base type that ChatHireModel and ChatChildModel extend; it adds no serialized fields.
 */
open class SuperChatModel
