/*
 * Checks that Service2 reports an Axis2 service's health as JSON with a true isActive flag, empty
 * Endpoints text when no endpoint was added, and the operations as text. The one in-out operation
 * built here must appear as its qualified name and SOAP action, joined by an HTML line break.
 */
package com.brivelio.ta.jmx.mbeans;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.xml.namespace.QName;

import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.InOutAxisOperation;
import org.testng.Assert;
import org.testng.annotations.Test;

public class Service2Test {

    @Test
    public void health_check_is_json_with_the_operations_as_text() throws Exception {

        AxisService service = new AxisService("EchoService");
        InOutAxisOperation operation = new InOutAxisOperation(new QName("http://example.org/echo", "echo"));
        operation.setSoapAction("urn:echo");
        service.addOperation(operation);

        // readTree throws if isHealthy returns anything that is not JSON, which fails the test
        // before the field checks run.
        JsonNode health = new ObjectMapper().readTree(new Service2(service).isHealthy());
        Assert.assertTrue(health.get("isActive").asBoolean());
        Assert.assertEquals(health.get("Endpoints").asText(), "");
        Assert.assertTrue(health.get("Operations").asText().contains("Operation Name = {http://example.org/echo}echo<br>SoapAction = urn:echo"),
                health.get("Operations").asText());
    }
}
