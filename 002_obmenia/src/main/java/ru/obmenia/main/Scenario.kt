package ru.obmenia.main

// Сценарий весов: тот же класс, что в разделе состояния Obmenia (state, scenario, commands)
typealias Scenario = ru.obmenia.section.state.classes.Scenario
