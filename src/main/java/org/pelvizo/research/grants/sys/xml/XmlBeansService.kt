/*
 * Validates an XML resource against schemas compiled at run time with XmlBeans. The schemas are
 * parsed and compiled into one type system, and the first document type in the wanted namespace is
 * chosen. The XML is then loaded as that type and validated. Problems are collected in the
 * options' error listener rather than thrown.
 */
package org.pelvizo.research.grants.sys.xml

import org.apache.logging.log4j.kotlin.Logging
import org.apache.xmlbeans.XmlBeans
import org.apache.xmlbeans.XmlError
import org.apache.xmlbeans.XmlException
import org.apache.xmlbeans.XmlOptions
import org.apache.xmlbeans.impl.xb.xsdschema.SchemaDocument
import org.springframework.core.io.Resource
import org.springframework.stereotype.Service

@Service
class XmlBeansService : Logging {

    // Validates the xml, as the document type that the schemas declare in the namespace, with the caller's
    // options: the errors go to the caller's error listener, and the returned list holds those that are errors.
    fun validateXml(xml: Resource, namespace: String, schemas: Set<Resource>, options: XmlOptions): List<XmlError> {
        val listener = options.errorListener
        try {
            val schemaDocuments = schemas.map { schema ->
                schema.inputStream.use { SchemaDocument.Factory.parse(it, options) }
            }
            val typeSystem = XmlBeans.compileXsd(schemaDocuments.toTypedArray(), XmlBeans.getBuiltinTypeSystem(), options)
            // When several document types share the namespace, the first one the type system lists
            // wins.
            val documentType = typeSystem.documentTypes().firstOrNull { it.documentElementName.namespaceURI == namespace }
            if (documentType == null) {
                listener.add(XmlError.forMessage("No document type found in namespace $namespace."))
            } else {
                val loader = XmlBeans.typeLoaderUnion(typeSystem, XmlBeans.getBuiltinTypeSystem())
                // The boolean from validate is dropped; errors reach the result only through the
                // listener.
                xml.inputStream.use { loader.parse(it, documentType, options) }.validate(options)
            }
        } catch (e: XmlException) {
            logger.error("Unable to validate xml ${xml.filename}: ${e.message}")
            // The exception's own error is added only when the listener holds no error yet, so one
            // failure is not reported twice.
            if (listener.none { it.severity == XmlError.SEVERITY_ERROR }) {
                listener.add(e.error ?: XmlError.forMessage(e.message))
            }
        }
        // Warnings stay in the caller's listener but are left out of the returned list.
        return listener.filter { it.severity == XmlError.SEVERITY_ERROR }
    }
}
