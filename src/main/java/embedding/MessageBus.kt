package embedding

typealias MessageBus = messaging.Messenger
