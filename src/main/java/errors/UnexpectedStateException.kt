package errors

class UnexpectedStateException : IllegalStateException()
