package components

interface ComponentFactory
