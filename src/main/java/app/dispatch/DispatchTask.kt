package app.dispatch

typealias DispatchTask = audio.DispatchTask
