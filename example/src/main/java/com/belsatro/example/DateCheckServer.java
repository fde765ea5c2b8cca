/*
 * Runs an HTTP server on the loopback address that maps the path /date to a handler. The handler
 * takes the "date" parameter, cleans it with DateCleaner and checks the result with
 * IsISO8601DateValidator, loaded by class name through DynamicValidatorGenerator. It answers with
 * the input, the cleaned value and either "(valid)" or the list of errors. A missing parameter
 * gives BAD_REQUEST, and a validator that cannot be loaded gives SERVER_ERROR.
 */
package com.belsatro.example;

import java.net.InetAddress;
import java.util.List;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import com.belsatro.util.httpservice.HTTPServer;
import com.belsatro.util.httpservice.Request;
import com.belsatro.util.httpservice.RequestHandler;
import com.belsatro.util.httpservice.Response;
import com.belsatro.util.httpservice.ServiceException;
import com.belsatro.util.httpservice.Status;
import com.belsatro.util.httpservice.handlers.PathDispatcher;
import com.belsatro.util.validation.ConfigurationValidationException;
import com.belsatro.util.validation.DateCleaner;
import com.belsatro.util.validation.DynamicValidatorGenerator;
import com.belsatro.util.validation.IsISO8601DateValidator;

/**
 * Example: an HTTP server on 127.0.0.1 that cleans a free-form date given as parameter "date" and checks the result.
 * Ctrl-C ends it.
 */
public class DateCheckServer
{
    public static void main(String[] args) throws Exception
    {
        // BasicConfigurator sends log4j output to the console, and the root level INFO keeps out
        // debug messages.
        BasicConfigurator.configure();
        Logger.getRootLogger().setLevel(Level.INFO);

        HTTPServer server = new HTTPServer();
        server.setBindAddress(InetAddress.getByName("127.0.0.1"));
        server.setHandler(new PathDispatcher().map("/date", new RequestHandler() {
            public Response serve(Request request) throws ServiceException
            {
                String input = request.getParameter("date");
                if (input == null) {
                    throw new ServiceException(Status.BAD_REQUEST, "Parameter 'date' is missing");
                }
                // A new DateCleaner is built for each request, so it uses the default locale in
                // force at that time.
                String cleaned = new DateCleaner().cleanup(input);
                List errors;
                try {
                    // A validator returns null for a valid value and otherwise a list of error
                    // texts.
                    errors = DynamicValidatorGenerator.validate(cleaned, IsISO8601DateValidator.class.getName());
                } catch (ConfigurationValidationException e) {
                    throw new ServiceException(Status.SERVER_ERROR, e.getMessage());
                }
                // In a day-first locale, "24.12.2026" should give "24.12.2026 -> 2026-12-24
                // (valid)".
                return Response.ok().body(input + " -> " + cleaned + (errors == null ? " (valid)" : " " + errors) + "\n").build();
            }
        }));
        server.start();
        // The port is read after start and printed in a sample URL.
        System.out.println("Try: http://127.0.0.1:" + server.getPort() + "/date?date=24.12.2026");
    }
}
