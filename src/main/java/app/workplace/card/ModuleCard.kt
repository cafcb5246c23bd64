package app.workplace.card

/**
 * 这是一个抽象概念
 */
internal interface ModuleCard : Card
